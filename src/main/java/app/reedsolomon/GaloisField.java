/*
 * Arithmetic on integers modulo a prime, with multiply, log and inverse done through exponent and
 * log tables built once from a generator; PRIME_FIELD is the shared 929-element instance with
 * generator 3. Polynomials built here keep coefficients highest degree first.
 */
package app.reedsolomon;

/**
 * Galois Field.
 * This implementation only supports Prime.
 */
public final class GaloisField {

    public static final GaloisField PRIME_FIELD = new GaloisField(929, 3);

    public final int size;
    public final int[] expTable;
    public final int[] logTable;
    public final GfPolynomial zeroPoly;
    public final GfPolynomial onePoly;

    public GaloisField(int prime, int generator) {
        this.size = prime;
        expTable = new int[size];
        logTable = new int[size];

        // expTable[i] = generator^i mod size for i from 0 to size-1; logTable maps each nonzero
        // value back, and logTable[0] stays 0, so log and inverse reject 0 first.
        int tmpX = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = tmpX;
            tmpX = (tmpX * generator) % size;
        }

        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }

        zeroPoly = new GfPolynomial(this, new int[] { 0 });
        onePoly = new GfPolynomial(this, new int[] { 1 });
    }

    public int add(int a, int b) {
        return (a + b) % size;
    }

    public GfPolynomial buildMonomial(int degree, int coefficient) {
        if (degree < 0) throw new IllegalArgumentException();

        if (coefficient == 0) return zeroPoly;

        int[] coeff = new int[degree + 1];
        coeff[0] = coefficient;
        return new GfPolynomial(this, coeff);
    }

    public int exp(int a) {
        return expTable[a];
    }

    public GfPolynomial getOne() {
        return onePoly;
    }

    public int getSize() {
        return size;
    }

    public GfPolynomial getZero() {
        return zeroPoly;
    }

    public int inverse(int a) {
        if (a == 0) throw new ArithmeticException();
        // a^-1 = g^(size-1-log a); for a = 1 this reads expTable[size-1], the generator raised to
        // size-1.
        return expTable[size - logTable[a] - 1];
    }

    public int log(int a) {
        if (a == 0) throw new IllegalArgumentException();
        return logTable[a];
    }

    public int multiply(int a, int b) {
        if (a == 0 || b == 0) return 0;
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    public int subtract(int a, int b) {
        return (a + size - b) % size;
    }
}
