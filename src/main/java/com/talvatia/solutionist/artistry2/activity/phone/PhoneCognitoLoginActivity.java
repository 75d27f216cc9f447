/*
 * A phone-specific CognitoLoginActivity that adds nothing to the inherited behavior.
 */
package com.talvatia.solutionist.artistry2.activity.phone;

import com.talvatia.solutionist.artistry2.activity.tablet.CognitoLoginActivity;

public class PhoneCognitoLoginActivity extends CognitoLoginActivity { }
