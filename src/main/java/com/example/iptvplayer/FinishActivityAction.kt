package com.example.iptvplayer

// 4. Finish Activity
class FinishActivityAction(
    private val activity: MainActivity
) : () -> Unit {
    override operator fun invoke() = activity.finish()
}
