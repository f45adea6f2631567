// Stand-in for mysnackbar's Prompt (not served): the kind of a top snack message.
package com.trycatch.mysnackbar;

public enum Prompt {
    SUCCESS,
    ERROR,
    WARNING
}
