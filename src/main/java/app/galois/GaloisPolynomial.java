/*
 * Represents polynomials over a GaloisField as coefficient arrays ordered from highest degree down
 * to the constant term. The constructor strips leading zeros, so coefficients[0] is zero only for
 * the zero polynomial. Addition is coefficient-wise XOR, multiplication goes through the field's
 * table lookups, and evaluation uses Horner's rule. Each operation returns a new instance or an
 * existing one without changing any array. Both operands of add and multiply must share the same
 * field object.
 */
package app.galois;

public final class GaloisPolynomial {
    public final GaloisField field;
    public final int[] coefficients;

    public GaloisPolynomial(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }

        this.field = field;
        int coefficientsLength = coefficients.length;
        // An array of length one, or one with a non-zero leading entry, is kept as given without
        // copying. Otherwise leading zeros are dropped: {0, 0, 3, 1} becomes {3, 1}, and {0, 0}
        // becomes {0}.
        if (coefficientsLength <= 1 || coefficients[0] != 0) {
            this.coefficients = coefficients;
            return;
        }

        int firstNonZero;
        for (firstNonZero = 1; firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0; ++firstNonZero) {
            // Do nothing
        }
        if (firstNonZero == coefficientsLength) {
            this.coefficients = new int[]{0};
            return;
        }

        int newLength = coefficientsLength - firstNonZero;
        this.coefficients = new int[newLength];
        System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, newLength);
    }

    public final GaloisPolynomial add(GaloisPolynomial other) {
        GaloisField otherField = other.field;
        // GaloisField does not override equals, so this is an identity check on the field.
        if (!this.field.equals(otherField)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        // Aligns both arrays at the constant term: the longer array's extra high-degree entries
        // pass through unchanged and the overlap is XORed. {1, 2, 3} + {5, 7} gives {1, 2^5, 3^7}
        // = {1, 7, 4}. Leading terms that cancel are stripped by the constructor.
        int[] smallerCoefficients = this.coefficients;
        int[] largerCoefficients = other.coefficients;
        if (smallerCoefficients.length > largerCoefficients.length) {
            int[] temp = smallerCoefficients;
            smallerCoefficients = largerCoefficients;
            largerCoefficients = temp;
        }
        int[] sumDiff = new int[largerCoefficients.length];
        int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
        System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);
        for (int i = lengthDiff; i < largerCoefficients.length; i++) {
            sumDiff[i] = smallerCoefficients[i - lengthDiff] ^ largerCoefficients[i];
        }
        return new GaloisPolynomial(field, sumDiff);
    }

    public final int evaluateAt(int a) {
        if (a == 0) {
            return getCoefficient(0);
        }
        int[] local = this.coefficients;
        int size = local.length;
        // In characteristic two, p(1) is the XOR of all coefficients.
        if (a == 1) {
            int result = 0;
            for (int i = 0; i < size; i++) {
                result = result ^ local[i];
            }
            return result;
        }
        // Horner's rule starting from the leading coefficient. In FIELD_16, x + 1 ({1, 1}) at a =
        // 2 starts at 1, then gives 2*1 ^ 1 = 3.
        int result = local[0];
        for (int i = 1; i < size; i++) {
            result = field.multiply(a, result) ^ local[i];
        }
        return result;
    }

    /**
     * Indexes from the end of the array, so a degree above getDegree() or below zero throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int getCoefficient(int degree) {
        int[] local = this.coefficients;
        return local[local.length - 1 - degree];
    }

    public final int getDegree() {
        return this.coefficients.length - 1;
    }

    /**
     * Relies on the constructor's invariant that only the zero polynomial has a zero leading
     * entry.
     */
    public final boolean isZero() {
        return this.coefficients[0] == 0;
    }

    public final GaloisPolynomial scale(int scalar) {
        if (scalar == 0) {
            return field.zero;
        }
        if (scalar == 1) {
            return this;
        }
        
        int[] size = this.coefficients;
        int length = size.length;
        int[] product = new int[length];
        for (int i = 0; i < length; i++) {
            product[i] = field.multiply(size[i], scalar);
        }
        return new GaloisPolynomial(field, product);
    }

    public final GaloisPolynomial multiply(GaloisPolynomial other) {
        GaloisField otherField = other.field;
        if (!this.field.equals(otherField)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (this.isZero() || other.isZero()) {
            return field.zero;
        }
        int[] aCoefficients = this.coefficients;
        int aLength = aCoefficients.length;
        int[] bCoefficients = other.coefficients;
        int bLength = bCoefficients.length;
        // Schoolbook convolution: term i of this times term j of other lands at index i + j, and
        // contributions accumulate by XOR. The result has length aLength + bLength - 1.
        int[] product = new int[aLength + bLength - 1];
        for (int i = 0; i < aLength; i++) {
            int aCoeff = aCoefficients[i];
            for (int j = 0; j < bLength; j++) {
                product[i + j] = product[i + j] ^ field.multiply(aCoeff, bCoefficients[j]);
            }
        }
        return new GaloisPolynomial(field, product);
    }

    public final GaloisPolynomial multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return field.zero;
        }
        
        int[] size = this.coefficients;
        int length = size.length;
        // The extra degree slots after the scaled coefficients stay zero, which shifts the
        // polynomial up. {3, 1} with degree 2 and coefficient 1 becomes {3, 1, 0, 0}.
        int[] product = new int[degree + length];
        for (int i = 0; i < length; i++) {
            product[i] = field.multiply(size[i], coefficient);
        }
        return new GaloisPolynomial(field, product);
    }

    @Override
    public final String toString() {
        if (isZero()) {
            return "0";
        }
        // Writes terms from the highest degree down, showing coefficients as powers of alpha
        // through logTable and omitting a coefficient of 1 on non-constant terms. In FIELD_16, {3,
        // 1, 1} prints as "a^4x^2 + x + 1".
        StringBuilder result = new StringBuilder(8 * getDegree());
        for (int degree = getDegree(); degree >= 0; degree--) {
            int coefficient = getCoefficient(degree);
            if (coefficient != 0) {
                if (coefficient < 0) {
                    if (degree == getDegree()) {
                        result.append("-");
                    } else {
                        result.append(" - ");
                    }
                    coefficient = -coefficient;
                } else {
                    if (result.length() > 0) {
                        result.append(" + ");
                    }
                }
                if (degree == 0 || coefficient != 1) {
                    if (coefficient == 0) {
                        throw new IllegalArgumentException();
                    }
                    int alphaPower = this.field.logTable[coefficient];
                    if (alphaPower == 0) {
                        result.append('1');
                    } else if (alphaPower == 1) {
                        result.append('a');
                    } else {
                        result.append("a^");
                        result.append(alphaPower);
                    }
                }
                if (degree != 0) {
                    if (degree == 1) {
                        result.append('x');
                    } else {
                        result.append("x^");
                        result.append(degree);
                    }
                }
            }
        }
        return result.toString();
    }
}
