package viewmodel

import androidx.lifecycle.ViewModel

/** Shared by the Dropbox pages of one picker screen. */
class DropboxViewModel : ViewModel()
