package com.brinodex.mylists;

/*
 * Listtypes available in the app.
 */
public enum ListType {
	MY_OWN,
	FAVORITES,
	USER_CREATED
}
