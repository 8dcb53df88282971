/*
 * A post-id callback that navigates to the PostDetail route built from each id it receives.
 */
package cn.ralririo.app.nativeui

import androidx.navigation.NavHostController

internal class PostDetailNavigator(
    private val navController: NavHostController,
) : (String) -> Unit {
    override fun invoke(postId: String) {
        navController.navigate(AppDestination.PostDetail.createRoute(postId))
    }
}
