/*
 * Builds a small addition quiz: two factors from 1 to 9, their sum placed in one of three answer
 * slots chosen by mode, and the other two slots filled with random distractors. The constructor
 * runs generate once, and each later generate call rerolls every value in place for the getters to
 * read.
 */
package app.ui;

import kotlin.random.Random;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class RandomPuzzle {
    private int firstFactor;
    private int secondFactor;
    private int firstResult;
    private int secondResult;
    private int thirdResult;
    /**
     * Holds 1, 2 or 3, naming which result slot holds the correct sum.
     */
    private int mode;

    public RandomPuzzle() {
        this.generate();
    }

    // random value in 0..18 that differs from the excluded one
    private final int randomExcluding(int excluded) {
        int candidate;
        do {
            // The range 0..18 covers every sum of two factors in 1..9, which runs from 2 to 18.
            candidate = RangesKt.random(new IntRange(0, 18), Random.Default);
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
        IntRange firstFactorRange = new IntRange(1, 9);
        Random.Default defaultRandom = Random.Default;
        this.firstFactor = RangesKt.random(firstFactorRange, defaultRandom);
        this.secondFactor = RangesKt.random(new IntRange(1, 9), defaultRandom);
        this.mode = RangesKt.random(new IntRange(1, 3), defaultRandom);
        switch (this.mode) {
            case 1:
                // Example: with factors 4 and 7 and mode 1, firstResult is 11. The other two slots
                // draw from 0..18 excluding 11, but they may equal each other.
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
