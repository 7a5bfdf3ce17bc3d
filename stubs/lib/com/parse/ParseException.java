/*
 * Stand-in for the Parse SDK's com.parse.ParseException (its server can't be had here); the
 * stand-in's sends never fail, so none is made.
 */
package com.parse;

/**
 * Has no getCode or error codes, unlike the SDK's ParseException.
 */
public class ParseException extends Exception {
}
