/*
 * Declares an empty public class with no fields or methods.
 */
package cn.com.cf8.school;

public class Placeholder {
}
