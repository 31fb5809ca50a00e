/*
 * Stand-in for Simple Facebook's Permission (Facebook sign-in is not served and is not rebuilt here).
 */
package com.sromku.simple.fb;

public final class Permission {
    public enum Type { READ, PUBLISH }

    private Permission() {
    }
}
