// Stand-in for florent37's CameraFragment library (com.github.florent37:camerafragment, not served by any registry): the camera fragment hosts extend.
package com.github.florent37.camerafragment;

import com.github.florent37.camerafragment.internal.ui.BaseAnncaFragment;

public class CameraFragment extends BaseAnncaFragment implements CameraFragmentApi {
}
