// Stand-in for the identity-verification (KYC) SDK's MRTD document service (reading the chip of a
// machine-readable travel document over NFC), whose core is not served anywhere. The profile
// screen starts it with init(); with the SDK absent there is nothing to prepare.
package service;

public class MRTDDocumentService {

    private static final MRTDDocumentService INSTANCE = new MRTDDocumentService();

    public static MRTDDocumentService getInstance() {
        return INSTANCE;
    }

    public void init() {
    }
}
