package com.welvotro.card;

public class ResourceItem extends Message2 {
	public String extraParams = "";
}
