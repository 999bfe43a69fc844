/*
 * Corrects errors in place in a codeword of field elements by Reed-Solomon decoding over the
 * 929-element prime field. decode computes twoS syndromes, runs the extended Euclidean algorithm
 * on x^twoS and the syndrome polynomial to get an error locator and evaluator, finds the locator's
 * roots by trying every nonzero element, and derives each error value with Forney's formula before
 * subtracting it from the received word. A failure at any of these stages raises
 * ChecksumException.
 */
package app.reedsolomon;

import com.google.zxing.ChecksumException;

/**
 * Reed-Solomon 복원 알고리즘 (유클리드 알고리즘).
 */
public final class ReedSolomonDecoder {

    public final GaloisField field;

    public ReedSolomonDecoder() {
        this.field = GaloisField.PRIME_FIELD;
    }

    /**
     * received is read highest degree first, so position p stands for x^(length-1-p); returns the
     * number of corrected symbols, or 0 when every syndrome is zero, and changes received in
     * place.
     */
    public int decode(int[] received, int twoS, int[] erasures) throws ChecksumException {
        GfPolynomial znPoly = new GfPolynomial(field, received);
        int[] syndromes = new int[twoS];
        boolean hasError = false;

        // Syndromes run from g^twoS down to g^1, so syndromes[0] becomes the highest-degree
        // coefficient of the syndrome polynomial.
        for (int i = twoS; i > 0; i--) {
            int eval = znPoly.evaluateAt(field.exp(i));   // 생성원의 i 제곱에서 평가
            syndromes[twoS - i] = eval;
            if (eval != 0) hasError = true;
        }
        if (!hasError) return 0;

        GfPolynomial knownErrors = field.getOne();
        if (erasures != null) {
            for (int position : erasures) {
                int invertedPosition = received.length - 1 - position;
                knownErrors = knownErrors.multiply(
                        new GfPolynomial(field, new int[] { field.subtract(0, field.exp(invertedPosition)), 1 })
                );
            }
        }

        GfPolynomial syndromePoly = new GfPolynomial(field, syndromes);

        GfPolynomial[] sigmaOmega;
        sigmaOmega = runEuclidean(field.buildMonomial(twoS, 1), syndromePoly, twoS);

        GfPolynomial sigma = sigmaOmega[0];
        GfPolynomial omega = sigmaOmega[1];

        int[] errorLocations = findErrorLocations(sigma);
        int[] errorMagnitudes = findErrorMagnitudes(omega, sigma, errorLocations);
        for (int i = 0; i < errorLocations.length; i++) {
            // The log of a location is its power of x, and the index counts back from the end of
            // the array; a power past the array start means there is no valid position.
            int index = received.length - 1 - field.log(errorLocations[i]);
            if (index < 0) throw ChecksumException.getChecksumInstance();
            received[index] = field.subtract(received[index], errorMagnitudes[i]);
        }
        return errorLocations.length;
    }

    /* chien 검색 */
    public final int[] findErrorLocations(GfPolynomial errorLocator) throws ChecksumException {
        // A locator of degree d must have exactly d roots among the nonzero elements; the search
        // stops once all are found, and each root's inverse is an error location. Degree 0 yields
        // an empty array.
        int numErrors = errorLocator.getDegree();
        int[] result = new int[numErrors];
        int count = 0;
        for (int i = 1; i < field.getSize() && count < numErrors; i++) {
            if (errorLocator.evaluateAt(i) == 0) {
                result[count] = field.inverse(i);
                count++;
            }
        }
        if (count != numErrors) throw ChecksumException.getChecksumInstance();
        return result;
    }

    public final int[] findErrorMagnitudes(GfPolynomial omega, GfPolynomial sigma, int[] errorLocations) {
        int sigmaDegree = sigma.getDegree();
        if (sigmaDegree < 1) return new int[0];
        // Formal derivative: the x^(i-1) coefficient is i·sigma_i, stored highest degree first, so
        // degree 2 gives {2·sigma_2, sigma_1}.
        int[] formal = new int[sigmaDegree];
        for (int i = 1; i <= sigmaDegree; i++) {
            formal[sigmaDegree - i] = field.multiply(i, sigma.getCoefficient(i));
        }
        GfPolynomial derivative = new GfPolynomial(field, formal);

        int s = errorLocations.length;
        int[] result = new int[s];
        for (int i = 0; i < s; i++) {
            int xiInverse = field.inverse(errorLocations[i]);
            // Forney: value = -omega(X^-1) / sigma'(X^-1); a zero derivative value makes inverse
            // throw ArithmeticException.
            int numerator = field.subtract(0, omega.evaluateAt(xiInverse));
            int denominator = field.inverse(derivative.evaluateAt(xiInverse));
            result[i] = field.multiply(numerator, denominator);
        }
        return result;
    }

    /* 유클리드 알고리즘 */
    public final GfPolynomial[] runEuclidean(GfPolynomial R_totalE, GfPolynomial R_knownE, int twoS) throws ChecksumException {
        // Makes the first argument the higher-degree one before the division steps.
        if (R_totalE.getDegree() < R_knownE.getDegree()) {
            GfPolynomial tmpR = R_totalE;
            R_totalE = R_knownE;
            R_knownE = tmpR;
        }

        GfPolynomial q = field.getZero();   // 몫 (quotient)
        GfPolynomial rPrev = R_totalE;      // rj
        GfPolynomial r = R_knownE;          // rj+1
        GfPolynomial t = field.getOne();    // tj  (T_building)
        GfPolynomial tPrev = field.getZero();   // t_{j-1} (T_old)

        // Stops once the remainder's degree drops below twoS/2; for twoS = 4 it stops at degree 1
        // or less.
        while (r.getDegree() >= twoS / 2) { // 수신 오류 범위를 1/2 로 설정
            GfPolynomial rLast = rPrev;
            GfPolynomial tOld = tPrev;

            rPrev = r;
            tPrev = t;

            if (rPrev.isZero()) throw ChecksumException.getChecksumInstance();

            r = rLast;
            q = field.getZero();
            int toScale = rPrev.getCoefficient(rPrev.getDegree());
            int denominatorLeadingTerm = field.inverse(toScale);

            // Long division of the older remainder by the newer one: each pass cancels the leading
            // term and adds that monomial to the quotient q.
            while (r.getDegree() >= rPrev.getDegree() && !r.isZero()) {
                int degreeDiff = r.getDegree() - rPrev.getDegree();
                int scale = field.multiply(r.getCoefficient(r.getDegree()), denominatorLeadingTerm);
                q = q.add(field.buildMonomial(degreeDiff, scale));
                r = r.subtract(rPrev.multiplyByMonomial(degreeDiff, scale));
            }
            // Equivalent to tOld - q·tPrev, carrying the locator forward alongside the remainders.
            t = q.multiply(tPrev).subtract(tOld).negate();
        }

        // Both outputs are scaled by the same factor so that sigma(0) = 1; a zero constant term
        // leaves no usable locator.
        int sigmaAt0 = t.getCoefficient(0);
        if (sigmaAt0 == 0) throw ChecksumException.getChecksumInstance();
        int inverse = field.inverse(sigmaAt0);
        return new GfPolynomial[] { t.scale(inverse), r.scale(inverse) };
    }
}
