package com.talrato.masalarecipes;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
