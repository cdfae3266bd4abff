package viewmodel

import androidx.lifecycle.ViewModel

/** Shared by the Dropbox pages of one picker screen. */
class DropboxViewModel : ViewModel()

/** Shared by the pages of the app's own photo albums. */
class FreeprintsViewModel : ViewModel()
