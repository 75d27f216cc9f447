/*
 * A phone-specific ViewActivity that adds nothing to the inherited behavior.
 */
package com.talvatia.solutionist.artistry2.activity.phone;

import com.talvatia.solutionist.artistry2.activity.ViewActivity;

public class BackupPhoneViewActivity extends ViewActivity { }
