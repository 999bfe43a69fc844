// Stand-in for the Braze SDK's message channel enum.
package com.braze.enums;

public enum Channel {
    PUSH
}
