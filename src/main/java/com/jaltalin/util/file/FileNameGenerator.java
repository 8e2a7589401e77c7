/*
 * Declares a public class with no fields or methods.
 */
package com.jaltalin.util.file;

public class FileNameGenerator {
}
