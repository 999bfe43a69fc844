// Stand-in for the KYC SDK core (not available): the applicant's contact data and the texts that
// replace the SDK's own.
package com.ixrevan.sns.core.data.model;

import java.util.Map;

public class SNSInitConfig {
    private final String email;
    private final String phone;
    private final Map<String, String> strings;

    public SNSInitConfig() {
        this(null, null, null);
    }

    public SNSInitConfig(String email, String phone, Map<String, String> strings) {
        this.email = email;
        this.phone = phone;
        this.strings = strings;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public Map<String, String> getStrings() {
        return strings;
    }
}
