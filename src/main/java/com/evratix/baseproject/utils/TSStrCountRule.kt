/*
 * Limits rule arguments to the three RULE_ constants; checked by lint only.
 */
package com.evratix.baseproject.utils

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(value = [RULE_DEFAULT, RULE_EMOJI_ONE_WORD, RULE_USER_NAME])
annotation class TSStrCountRule
