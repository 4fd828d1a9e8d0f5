package ac.essex.gp.multiclass;

/**
 * Dynamic range selection: the range [min, max] is cut into equal slots, each with its own
 * class. Outputs below min take the first slot's class and outputs above max the last one's.
 */
public class BetterDRS implements PCM {

    protected double min, max;
    protected int[] slots;

    public BetterDRS(double min, double max, int[] slots) {
        this.min = min;
        this.max = max;
        this.slots = slots;
    }

    public int getClassFromOutput(double output) {
        int slot = (int) Math.floor((output - min) / (max - min) * slots.length);
        return slots[Math.max(0, Math.min(slots.length - 1, slot))];
    }
}
