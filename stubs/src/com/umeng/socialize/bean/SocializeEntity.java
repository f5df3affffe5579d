// Stand-in for Umeng social SocializeEntity (passed to share listeners; nothing is read from it).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
