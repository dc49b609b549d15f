/*
 * Holds the app's custom message permission name as a string constant.
 */
package galvario.whatthefish;

public final class Manifest {
  public static final class permission {
    /** Permission to use C2DM */
    public static final String C2D_MESSAGE = "galvario.whatthefish.permission.C2D_MESSAGE";
  }
}
