package th.co.zenneren.acnezonefinder;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Full permission string, prefixed with this application's package name.
     */
    public static final String C2D_MESSAGE = "th.co.zenneren.acnezonefinder.permission.C2D_MESSAGE";
  }
}
