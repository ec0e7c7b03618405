/*
 * The two kinds of spot: a skate spot or a shop.
 */
package com.brinodex.spot;

public enum SpotType {
	SKATESPOT,
	SHOP
}
