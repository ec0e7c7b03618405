package com.brinodex.profile;

import com.brinodex.user.User;

/**
 * One user found by SearchUsers; the server sends the same fields as for a user.
 */
public class SearchUser extends User {
}
