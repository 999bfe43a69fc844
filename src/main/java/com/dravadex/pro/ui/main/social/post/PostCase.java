/*
 * Names four kinds of post: text, image, spot and derivatives.
 */
package com.dravadex.pro.ui.main.social.post;

public enum PostCase {
    Text, Image, Spot, Derivatives
}
