package com.welvotro.card;

public class ResourceItem extends PushMessage {
	public String extraParams = "";
}
