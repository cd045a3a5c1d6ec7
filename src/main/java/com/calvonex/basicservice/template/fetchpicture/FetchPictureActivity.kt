package com.calvonex.basicservice.template.fetchpicture

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import com.calvonex.basicservice.template.base.BaseActivity
import com.calvonex.basicservice.template.tool.CommonUtil
import com.github.florent37.runtimepermission.kotlin.askPermission

/**
 * A screen that lets the user pick a picture from the gallery and receives its file path.
 */
abstract class FetchPictureActivity : BaseActivity() {

    /**
     * Asks for the storage permission, then opens the gallery to pick one picture.
     */
    fun fetchPicture() {
        askPermission(Manifest.permission.READ_EXTERNAL_STORAGE) {
            val intent = Intent(Intent.ACTION_PICK)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startActivityForResult(intent, REQUEST_PICK_PICTURE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PICK_PICTURE && resultCode == Activity.RESULT_OK) {
            CommonUtil.getRealPathFromUri(this, data?.data)?.let { onPictureFetched(it) }
        }
    }

    /**
     * Gets the local file path of the picked picture.
     */
    abstract fun onPictureFetched(path: String)

    companion object {
        private const val REQUEST_PICK_PICTURE = 0x7101
    }
}
