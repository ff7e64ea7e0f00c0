package cc.cloudist.acplibrary;

/** Stand-in for ACProgress's constants: the spin direction of the flower. */
public class ACProgressConstant {
    public static final int DIRECT_CLOCKWISE = 0;
}
