/*
 * Declares a public subclass of u that adds no members of its own.
 */
package cn.com.cf8.school;

import com.umeng.socialize.media.u;

public class WBShareActivity extends u{
}
