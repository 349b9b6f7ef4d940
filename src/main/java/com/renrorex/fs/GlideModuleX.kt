/*
 * Declares an empty AppGlideModule subclass, so Glide runs with its default configuration.
 */
package com.renrorex.fs

import com.bumptech.glide.module.AppGlideModule

class GlideModuleX : AppGlideModule()
