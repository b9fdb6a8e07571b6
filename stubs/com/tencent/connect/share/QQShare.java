// Stand-in for the QQ SDK's share class, which no registry serves; TencentQQ only holds one.
package com.tencent.connect.share;

public class QQShare {
}
