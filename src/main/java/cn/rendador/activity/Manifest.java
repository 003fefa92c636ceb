/*
 * Defines one string constant holding a permission name for code to reference.
 */
package cn.rendador.activity;

/**
 * Bmob推送权限声明
 */
public final class Manifest {
    public static final class permission{
        public static final String push= "cn.bmob.permission.push";
    }
}
