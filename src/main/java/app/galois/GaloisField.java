/*
 * Builds log and antilog tables for a binary Galois field GF(size) from a primitive polynomial,
 * taking alpha = 2 as generator, and offers several preset fields. Field multiplication and
 * inversion work purely through these tables. The constructor also creates the shared zero and one
 * polynomials that GaloisPolynomial operations return.
 */
package app.galois;

public final class GaloisField {
    public static final GaloisField FIELD_4096 = new GaloisField(0x1069, 4096, 1); // x^12 + x^6 + x^5 + x^3 + 1
    public static final GaloisField FIELD_1024 = new GaloisField(0x409, 1024, 1);  // x^10 + x^3 + 1
    public static final GaloisField FIELD_64 = new GaloisField(0x43, 64, 1);       // x^6 + x + 1
    public static final GaloisField FIELD_16 = new GaloisField(0x13, 16, 1);       // x^4 + x + 1
    public static final GaloisField FIELD_256_BASE0 = new GaloisField(0x11d, 256, 0);   // x^8 + x^4 + x^3 + x^2 + 1
    public static final GaloisField FIELD_256 = new GaloisField(0x12d, 256, 1);   // x^8 + x^5 + x^3 + x^2 + 1
    public static final GaloisField DEFAULT_FIELD_256 = FIELD_256;
    public static final GaloisField DEFAULT_FIELD_64 = FIELD_64;

    public final int[] expTable;
    public final int[] logTable;
    public final GaloisPolynomial zero;
    public final GaloisPolynomial one;
    public final int size;
    public final int primitivePolynomial;
    public final int generatorBase;

    public GaloisField(int primitivePolynomial, int size, int generatorBase) {
        this.primitivePolynomial = primitivePolynomial;
        this.size = size;
        this.generatorBase = generatorBase;

        expTable = new int[size];
        logTable = new int[size];
        int x = 1;

        // Doubling moves alpha^i up one bit, and on reaching size the overflow bit is cleared by
        // XOR with the primitive polynomial. In FIELD_16, 8 doubles to 16, and 16 ^ 0x13 = 3, so
        // expTable[4] = 3.
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x <<= 1; // x = x * 2; we're assuming the generator alpha is 2

            if (x >= size) {
                x ^= primitivePolynomial;
                x &= size - 1;
            }
        }

        // logTable[0] stays 0 and means nothing, since zero has no logarithm.
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }

        zero = new GaloisPolynomial(this, new int[]{ 0 });
        one = new GaloisPolynomial(this, new int[]{ 1 });
    }

    /**
     * Coefficients run highest degree first, so monomial(2, 5) builds {5, 0, 0}.
     */
    public final GaloisPolynomial monomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return zero;
        }
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new GaloisPolynomial(this, coefficients);
    }

    public final int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        return expTable[size - logTable[a] - 1];
    }

    /**
     * The exponent sum can reach 2*(size-2), hence the reduction mod size-1. In FIELD_16,
     * multiply(2, 8) adds logs 1 + 3 = 4 and returns expTable[4] = 3.
     */
    public  final int multiply(int a, int b) {
        if (a != 0 && b != 0) {
            int[] logs = logTable;
            int exponent = logs[a] + logs[b];
            return  expTable[exponent % (size - 1)];
        } else {
            return  0;
        }
    }

    @Override
    public final String toString() {
        return "GF(0x" + Integer.toHexString(primitivePolynomial) + ',' + size + ')';
    }
}
