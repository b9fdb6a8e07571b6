// Stand-in for the QQ SDK's auth class, which no registry serves; TencentQQ only holds one.
package com.tencent.connect.auth;

public class QQAuth {
}
