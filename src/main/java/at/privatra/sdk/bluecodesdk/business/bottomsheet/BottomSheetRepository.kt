package at.privatra.sdk.bluecodesdk.business.bottomsheet

import at.privatra.sdk.bluecodesdk.rust.dtos.OpenBottomSheetDto
import kotlinx.coroutines.flow.MutableStateFlow

/** The bottom sheet the web side asked for; null when none is open. */
interface BottomSheetRepository {
    val openBottomSheet: MutableStateFlow<OpenBottomSheetDto?>
}

class BottomSheetRepositoryImpl : BottomSheetRepository {
    override val openBottomSheet = MutableStateFlow<OpenBottomSheetDto?>(null)
}
