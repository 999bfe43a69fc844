/*
 * Polynomials over a GaloisField, with coefficients stored highest degree first and leading zeros
 * stripped, so the zero polynomial is exactly {0}. isZero, getDegree and getCoefficient all depend
 * on that normal form, which the constructor enforces for each new result of add, multiply, scale,
 * negate and subtract. Operations between two polynomials require the same field object.
 */
package app.reedsolomon;

/**
 * Galois Field Polynomial.
 */
public final class GfPolynomial {

    public final GaloisField field;
    public final int[] coefficients;

    /**
     * Empty arrays are rejected. Example: {0, 0, 4, 1} becomes {4, 1} (4x + 1) and {0, 0} becomes
     * {0}; when nothing needs stripping the caller's array is kept without copying, so later
     * changes to it show through.
     */
    public GfPolynomial(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) throw new IllegalArgumentException();
        this.field = field;

        int coefficientsLength = coefficients.length;
        if (coefficientsLength > 1 && coefficients[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == coefficientsLength) {
                this.coefficients = new int[] { 0 };
            } else {
                this.coefficients = new int[coefficientsLength - firstNonZero];
                System.arraycopy(coefficients,
                        firstNonZero,
                        this.coefficients,
                        0,
                        this.coefficients.length);
            }
        } else {
            this.coefficients = coefficients;
        }
    }

    public GfPolynomial add(GfPolynomial other) {
        // GaloisField does not override equals, so this compares field instances by identity.
        if (!field.equals(other.field)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (isZero()) return other;
        if (other.isZero()) return this;

        int[] smallerCoefficients = this.coefficients;
        int[] largerCoefficients = other.coefficients;
        if (smallerCoefficients.length > largerCoefficients.length) {
            int[] tmp = smallerCoefficients;
            smallerCoefficients = largerCoefficients;
            largerCoefficients = tmp;
        }
        // The arrays are aligned at their low-order ends, and the larger one's first lengthDiff
        // coefficients carry over unchanged; {1,2,3} + {5,6} gives {1, 7, 9}.
        int[] sumDiff = new int[largerCoefficients.length];
        int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
        System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);
        for (int i = lengthDiff; i < largerCoefficients.length; i++) {
            sumDiff[i] = field.add(smallerCoefficients[i - lengthDiff], largerCoefficients[i]);
        }
        return new GfPolynomial(field, sumDiff);
    }

    public int evaluateAt(int a) {
        if (a == 0) {
            // Just return the x^0 coefficient
            return getCoefficient(0);
        }
        if (a == 1) {
            // Just the sum of the coefficients
            int result = 0;
            for (int coefficient : coefficients) {
                result = field.add(result, coefficient);
            }
            return result;
        }
        // Horner의 법칙을 사용하여 다항식 평가
        int result = coefficients[0];
        // Each step multiplies the running value by a and adds the next lower coefficient; {2,0,1}
        // at a = 5 gives (2·5 + 0)·5 + 1 = 51.
        for (int i = 1, size = coefficients.length; i < size; i++) {
            result = field.add(field.multiply(a, result), coefficients[i]);
        }
        return result;
    }

    /**
     * Degree counts from the end of the array, so for {5,0,2} degree 0 gives 2 and degree 2 gives
     * 5; a degree above getDegree() throws ArrayIndexOutOfBoundsException.
     */
    public int getCoefficient(int degree) {
        return coefficients[coefficients.length - 1 - degree];
    }

    public int getDegree() {
        return coefficients.length - 1;
    }

    /**
     * Holds only because the constructor strips leading zeros: a nonzero polynomial never has a
     * zero first coefficient.
     */
    public boolean isZero() {
        return coefficients[0] == 0;
    }

    public GfPolynomial scale(int scalar) {
        if (scalar == 0) return field.getZero();
        if (scalar == 1) return this;

        int resultLength = coefficients.length;
        int[] result = new int[resultLength];
        for (int i = 0; i < resultLength; i++) {
            result[i] = field.multiply(coefficients[i], scalar);
        }
        return new GfPolynomial(field, result);
    }

    public GfPolynomial multiply(GfPolynomial other) {
        if (!field.equals(other.field)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (isZero() || other.isZero()) return field.getZero();

        int[] aCoefficients = this.coefficients;
        int aDegree = aCoefficients.length;
        int[] bCoefficients = other.coefficients;
        int bDegree = bCoefficients.length;
        // Product length is the sum of both lengths minus one; each coefficient pair adds into
        // slot i+j.
        int[] productDegree = new int[aDegree + bDegree - 1];
        for (int i = 0; i < aDegree; i++) {
            int coeff = aCoefficients[i];
            for (int j = 0; j < bDegree; j++) {
                int index = i + j;
                productDegree[index] = field.add(productDegree[index], field.multiply(coeff, bCoefficients[j]));
            }
        }
        return new GfPolynomial(field, productDegree);
    }

    public GfPolynomial multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) throw new IllegalArgumentException();
        if (coefficient == 0) return field.getZero();

        int size = coefficients.length;
        // The extra trailing slots stay zero, which raises every term by degree powers of x.
        int[] product = new int[degree + size];
        for (int i = 0; i < size; i++) {
            product[i] = field.multiply(coefficients[i], coefficient);
        }
        return new GfPolynomial(field, product);
    }

    public GfPolynomial negate() {
        int size = coefficients.length;
        int[] negativeCoefficients = new int[size];
        for (int i = 0; i < size; i++) {
            // Each coefficient c becomes size - c; zero stays zero because subtract reduces modulo
            // size.
            negativeCoefficients[i] = field.subtract(0, coefficients[i]);
        }
        return new GfPolynomial(field, negativeCoefficients);
    }

    public GfPolynomial subtract(GfPolynomial other) {
        if (!field.equals(other.field)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (other.isZero()) return this;
        // In a prime field, subtraction is addition of the negation, computed term by term modulo
        // the prime.
        return add(other.negate());
    }

    @Override
    public String toString() {
        // Prints highest degree first, skipping zero terms and dropping a coefficient of 1 except
        // on the constant; {1,0,3} prints "x^2 + 3".
        StringBuilder result = new StringBuilder(getDegree() * 8);
        for (int degree = getDegree(); degree >= 0; degree--) {
            int coefficient = getCoefficient(degree);
            if (coefficient != 0) {
                if (coefficient < 0) {
                    result.append(" - ");
                    coefficient = -coefficient;
                } else if (result.length() > 0) {
                    result.append(" + ");
                }
                if (degree == 0 || coefficient != 1) {
                    result.append(coefficient);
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
