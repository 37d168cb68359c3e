package app.ui;

import V4.f_2;
import V4.g_2;

/**
 * Addition puzzle: two factors 1..9, and one of three result slots (chosen by mode) holds the true
 * sum.
 */
public final class RandomPuzzle {
    private int firstFactor;
    private int secondFactor;
    private int firstResult;
    private int secondResult;
    private int thirdResult;
    private int mode;

    public RandomPuzzle() {
        this.generate();
    }

    // random value in 0..18 that differs from the excluded one
    private final int randomExcluding(int excluded) {
        int candidate;
        do {
            // Range 0..18 covers every possible sum (1+1 up to 9+9), so distractors cannot be told
            // apart by size.
            candidate = g_2.k(new f_2(0, 18), T4.c_2.a);
        } while (candidate == excluded);
        return candidate;
    }

    public final int getFirstResult() {
        return this.firstResult;
    }

    public final int getSecondResult() {
        return this.secondResult;
    }

    public final int getThirdResult() {
        return this.thirdResult;
    }

    public final int getMode() {
        return this.mode;
    }

    public final int getFirstFactor() {
        return this.firstFactor;
    }

    public final int getSecondFactor() {
        return this.secondFactor;
    }

    public final void generate() {
        f_2 firstFactorRange = new f_2(1, 9);
        T4.c_2.a_2 defaultRandom = T4.c_2.a;
        this.firstFactor = g_2.k(firstFactorRange, defaultRandom);
        this.secondFactor = g_2.k(new f_2(1, 9), defaultRandom);
        // Mode 1..3 is the index of the slot that holds the correct answer.
        this.mode = g_2.k(new f_2(1, 3), defaultRandom);
        switch (this.mode) {
            case 1:
                // The correct slot is assigned inside the argument, so it is set before the
                // distractor is drawn. The two distractors may equal each other; they are only
                // kept different from the sum.
                this.secondResult = this.randomExcluding(this.firstResult = this.firstFactor + this.secondFactor);
                this.thirdResult = this.randomExcluding(this.firstResult);
                break;
            case 2:
                this.firstResult = this.randomExcluding(this.secondResult = this.firstFactor + this.secondFactor);
                this.thirdResult = this.randomExcluding(this.secondResult);
                break;
            case 3:
                this.firstResult = this.randomExcluding(this.thirdResult = this.firstFactor + this.secondFactor);
                this.secondResult = this.randomExcluding(this.thirdResult);
                break;
            default:
                break;
        }
    }
}
