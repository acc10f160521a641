// Stand-in for the Umeng update SDK's UpdateResponse: details of a new version (none is ever found).
package com.umeng.update;

public class UpdateResponse {
}
