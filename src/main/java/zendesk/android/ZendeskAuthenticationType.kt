/*
 * Enumerates the three authentication modes: session token, JWT, or unauthenticated.
 */
package zendesk.android

public enum class ZendeskAuthenticationType {
    SessionToken,
    Jwt,
    Unauthenticated
}
