/*
 * Renders transition boundaries one after another. When the render for one boundary finishes, this
 * callback deletes that boundary's file and starts the render for the next index with the same
 * inputs. A cancel removes the rendered and temp files before passing the cancel on. Errors go to
 * FFBuildUtil.reportBoundaryError. Start and progress of a single boundary are not passed to the
 * outer callback.
 */
package com.ellevan.abcplus.modules.shortvideo.record2

import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack

import java.io.File

class ConcatBoundaryRenderCallback(
    private val callback: IFFmpegCallBack,
    private val boundaryFile: File,
    private val boundaryIndex: Int,
    private val renderedFiles: MutableList<File>,
    private val tempFiles: List<File>,
    private val boundaries: List<FFBuildUtil.BoundaryTransitionBoundary>,
    private val profile: FFBuildUtil.FastConcatProfile,
    private val outputFile: File,
    private val totalDurationMs: Long,
    private val tag: String?,
    private val width:Int,
    private val height:Int,
    private val label:String,
    private val clips:List<FFBuildUtil.BoundaryTransitionClip>,
    private val outputs:MutableMap<Int,File>
) : IFFmpegCallBack {
        override fun onStart() {
        }

        override fun onProgress(progress: Int, pts: Long) {
        }

        override fun onCancel() {
            FFBuildUtil.cleanupFiles(renderedFiles, tempFiles)
            callback.onCancel()
        }

        override fun onError(errorCode: Int, errorMsg: String?) {
            FFBuildUtil.reportBoundaryError(callback, renderedFiles, tempFiles, errorCode, errorMsg)
        }

        override fun onComplete() {
            // The finished boundary's file is deleted before the next step begins. The same
            // renderedFiles list and outputs map are handed on to every step of the chain.
            boundaryFile.delete()
            // boundaryIndex + 1 moves the chain forward, so after boundary 0 completes, boundary 1
            // is rendered. tempFiles are passed as clips and the original clips as sourceClips.
            FFBuildUtil.renderBoundaryAt(
                boundaries = boundaries,
                clips = tempFiles,
                profile = profile,
                outputFile = outputFile,
                totalDurationMs = totalDurationMs,
                tag = tag,
                width = width,
                height = height,
                renderedFiles = renderedFiles,
                label = label,
                sourceClips = clips,
                outputs = outputs,
                callback = callback,
                index = boundaryIndex + 1
            )
        }
    }
