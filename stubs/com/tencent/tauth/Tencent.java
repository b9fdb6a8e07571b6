// Stand-in for the QQ SDK's entry class, which no registry serves; TencentQQ only holds one.
package com.tencent.tauth;

public class Tencent {
}
