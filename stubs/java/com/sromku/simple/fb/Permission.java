// Stand-in for the Facebook sign-in service's permission kinds.
package com.sromku.simple.fb;

public class Permission {

    public enum Type {
        READ
    }

    private Permission() {
    }
}
