/*
 * Builds the fixed content of the about screen as plain data: three capability groups, six
 * public-info rows, eight document links and one version block. Only the public-info and version
 * builders take versionName and versionCode. Each builder returns a new list or object on every
 * call, so they can be called in any order.
 */
package cn.ralririo.app.nativeui.about

fun buildAboutCapabilities(): List<AboutCapability> {
    return listOf(
        AboutCapability(
            title = "社区能力",
            items = listOf(
                "把教程、工具、活动和聊天入口收口在同一个社区外壳里。",
                "支持从内容承接到协作互动的连续体验，而不是散落的单页工具集合。",
            ),
        ),
        AboutCapability(
            title = "成长机制",
            items = listOf(
                "等级、积分、签到和任务共同构成长期成长系统。",
                "榜单、活动和反馈采纳都会反向影响站内曝光与承接。",
            ),
        ),
        AboutCapability(
            title = "公开文档",
            items = listOf(
                "对外提供 FAQ、等级规则、OpenClaw 指南和对比说明页。",
                "让搜索、分享和外部引用都能直接落到公开说明内容上。",
            ),
        ),
    )
}

/**
 * For example, versionName "1.2.0" and versionCode 12 give the last row the value "Android v1.2.0
 * (12)". The other five rows ignore both arguments.
 */
fun buildAboutPublicInfo(
    versionName: String,
    versionCode: Int,
): List<AboutPublicInfo> {
    return listOf(
        AboutPublicInfo("产品定位", "AI 启蒙与开源分享社区"),
        AboutPublicInfo("支持邮箱", "support@app.example"),
        AboutPublicInfo("商务邮箱", "business@app.example"),
        AboutPublicInfo("官网", "https://www.app.example"),
        AboutPublicInfo("公开说明", "FAQ / 等级规则 / 第三方声明"),
        AboutPublicInfo("当前版本", "Android v$versionName ($versionCode)"),
    )
}

/**
 * Each path starts with a slash and holds no host, so opening one needs a base address supplied
 * elsewhere.
 */
fun buildAboutDocuments(): List<AboutDocument> {
    return listOf(
        AboutDocument(label = "RalriRio FAQ", path = "/ralririo-faq.html"),
        AboutDocument(label = "等级与积分规则", path = "/levels-credits-guide.html"),
        AboutDocument(label = "OpenClaw FAQ", path = "/openclaw-faq.html"),
        AboutDocument(label = "社区差异说明", path = "/ralririo-vs-generic-community.html"),
        AboutDocument(label = "如何开始使用", path = "/how-to-grow-on-ralririo.html"),
        AboutDocument(label = "第三方声明", path = "/third-party-notices.html"),
        AboutDocument(label = "服务条款", path = "/terms-of-service.html"),
        AboutDocument(label = "隐私政策", path = "/privacy-policy.html"),
    )
}

/**
 * Only the first item uses the arguments, and it uses the same "Android v<name> (<code>)" format
 * as the version row in buildAboutPublicInfo. Change both together so the two stay consistent.
 */
fun buildAboutVersionBlock(
    versionName: String,
    versionCode: Int,
): AboutVersionBlock {
    return AboutVersionBlock(
        title = "版本说明",
        summary = "关于页、反馈、排行榜和成长信息都可以在应用内直接查看。",
        items = listOf(
            "当前安装包：Android v$versionName ($versionCode)",
            "内容范围：品牌介绍、成长机制、公开信息与说明页目录",
            "持续优化：会继续完善细节体验和页面联动。",
        ),
    )
}
