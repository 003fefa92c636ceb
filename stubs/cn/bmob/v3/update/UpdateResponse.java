/* Stand-in for the Bmob SDK and its cloud, which cannot be had here (see README): what an update check found; there is no update server, so it never carries a version. */
package cn.bmob.v3.update;

public class UpdateResponse {
}
