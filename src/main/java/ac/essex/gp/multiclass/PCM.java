package ac.essex.gp.multiclass;

/**
 * Program Classification Map: turns the output of an evolved program into a class.
 */
public interface PCM {

    public int getClassFromOutput(double output);
}
