-- 本地学校数据：style "0" 本科，"1" 专科；每行一条语句（CollegeDBManager逐行执行，跳过--注释行）
CREATE TABLE school(_id INTEGER PRIMARY KEY, college TEXT, style TEXT);
INSERT INTO school(_id, college, style) VALUES (1, '清华大学', '0');
INSERT INTO school(_id, college, style) VALUES (2, '北京大学', '0');
INSERT INTO school(_id, college, style) VALUES (3, '浙江大学', '0');
INSERT INTO school(_id, college, style) VALUES (4, '复旦大学', '0');
INSERT INTO school(_id, college, style) VALUES (5, '上海交通大学', '0');
INSERT INTO school(_id, college, style) VALUES (6, '南京大学', '0');
INSERT INTO school(_id, college, style) VALUES (7, '中山大学', '0');
INSERT INTO school(_id, college, style) VALUES (8, '武汉大学', '0');
INSERT INTO school(_id, college, style) VALUES (9, '深圳职业技术学院', '1');
INSERT INTO school(_id, college, style) VALUES (10, '顺德职业技术学院', '1');
INSERT INTO school(_id, college, style) VALUES (11, '无锡职业技术学院', '1');
INSERT INTO school(_id, college, style) VALUES (12, '浙江机电职业技术学院', '1');
INSERT INTO school(_id, college, style) VALUES (13, '广州番禺职业技术学院', '1');
INSERT INTO school(_id, college, style) VALUES (14, '武汉职业技术学院', '1');
