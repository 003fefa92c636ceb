/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): a date in a query. */
package cn.bmob.v3.datatype;

import java.util.Date;

public class BmobDate {
    private final Date date;

    public BmobDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
