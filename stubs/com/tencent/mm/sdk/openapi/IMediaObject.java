// Stand-in for the WeChat SDK, which no registry serves: the content a shared message carries.
package com.tencent.mm.sdk.openapi;

public interface IMediaObject {
}
