package app.util;

import java.util.HashMap;
import java.util.Map;

public class PrivacyUtils {

    /**
     * Masks email address for logging (e.g., "t***@gmail.com")
     */
    public static String maskEmail(String email) {
        if (email == null || email.isEmpty()) {
            return email;
        }
        
        // Splits at the first '@'; a string without one is returned unmasked.
        int atIndex = email.indexOf('@');
        if (atIndex == -1) {
            return email;
        }
        
        String localPart = email.substring(0, atIndex);
        String domainPart = email.substring(atIndex);
        
        if (localPart.length() <= 4) {
            return localPart.substring(0, Math.min(1, localPart.length())) + "***" + domainPart;
        }
        
        return localPart.substring(0, 2) + "***" + localPart.substring(localPart.length() - 2) + domainPart;
    }

    //Creates a sanitized version of parameters for logging (masks email and removes password)
    public static Map<String, Object> sanitizeParams(Map<String, Object> params) {
        if (params == null) {
            return new HashMap<>();
        }
        
        // Works on a copy, so the caller's map keeps its email and password.
        Map<String, Object> sanitized = new HashMap<>(params);
        
        // Mask email
        if (sanitized.containsKey("email")) {
            // The email value must be a String, otherwise the cast throws ClassCastException.
            String email = (String) sanitized.get("email");
            if (email != null && email.length() > 0) {
                sanitized.put("email", maskEmail(email));
            }
        }
        
        // Remove password
        sanitized.remove("password");
        
        return sanitized;
    }

    //Creates a sanitized version of String parameters for logging (masks email and removes password)
    public static Map<String, String> sanitizeStringParams(Map<String, String> params) {
        if (params == null) {
            return new HashMap<>();
        }
        
        Map<String, String> sanitized = new HashMap<>(params);
        
        // Mask email
        if (sanitized.containsKey("email")) {
            String email = sanitized.get("email");
            if (email != null && email.length() > 0) {
                sanitized.put("email", maskEmail(email));
            }
        }
        
        // Remove password
        sanitized.remove("password");
        
        return sanitized;
    }
}
