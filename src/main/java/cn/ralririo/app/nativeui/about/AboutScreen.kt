/*
 * Shows the about screen as one scrolling list: a header card, one card per capability, then
 * public-info, version and document cards. Each data set is built once and kept by remember across
 * recompositions.
 */
package cn.ralririo.app.nativeui.about

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import java.util.Calendar

@Composable
fun AboutRoute(modifier: Modifier = Modifier) {
    val uriHandler = LocalUriHandler.current
    // Read once per composition lifetime, so the year shown stays fixed while the screen remains
    // composed.
    val currentYear = remember { Calendar.getInstance()[Calendar.YEAR] }
    val capabilities = remember { buildAboutCapabilities() }
    // The public-info and version builders take the same literal pair; change both together so the
    // two cards agree.
    val publicInfo = remember { buildAboutPublicInfo("1.0", 1) }
    val versionBlock = remember { buildAboutVersionBlock("1.0", 1) }
    val documents = remember { buildAboutDocuments() }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            AboutHeaderCard(currentYear)
        }
        // Keys must be unique across the list. Lazy layouts reject duplicate keys, so two
        // capabilities sharing a title would crash the screen.
        items(capabilities, key = { it.title }) { capability ->
            AboutCapabilityCard(capability)
        }
        item {
            AboutPublicInfoCard(publicInfo)
        }
        item {
            AboutVersionCard(versionBlock)
        }
        item {
            // The URI handler is passed in so this card can open document links.
            AboutDocumentsCard(documents, uriHandler)
        }
    }
}
