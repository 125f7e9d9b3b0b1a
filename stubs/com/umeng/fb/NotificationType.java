// Stand-in for the Umeng feedback SDK, which no registry serves: how a new reply would be shown.
package com.umeng.fb;

public enum NotificationType {
	AlertDialog
}
