/*
 * Defines three distinct compile-time int constants, which are inlined wherever they are
 * referenced.
 */
package oblano.model;

public class LocateState {
    public final static int LOCATING = 111;
    public final static int FAILED = 666;
    public final static int SUCCESS = 888;
}
