/*
 * Holds one thumbnail's bytes with two long positions; equals and hashCode are overridden because
 * data-class defaults treat array fields by identity.
 */
package com.cydatra.videotrimmerlibrary.vo

data class ThumbVo(val bitmapByte: ByteArray, val positionL: Long, val radixPosition: Long) {
    //数组equals 尽量不用
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ThumbVo) return false
        if (bitmapByte != other.bitmapByte) return false
        if (positionL != other.positionL) return false
        if (radixPosition != other.radixPosition) return false
        return true
    }

    /**
     * Folds the array's content hash with both positions using the multiply-by-31 step, so field
     * order affects the result.
     */
    override fun hashCode(): Int {
        var result = bitmapByte.contentHashCode()
        result = 31 * result + positionL.hashCode()
        result = 31 * result + radixPosition.hashCode()
        return result
    }
}
