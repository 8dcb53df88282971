/*
 * Resolves free-text main category, sub-category and tag values against a fixed table of seven
 * main categories, each with aliases and four sub-categories. Matching compares trimmed,
 * lowercased keys. normalizeSubCategory first resolves the main category through
 * normalizeMainCategory, then searches only that category's sub-categories. Values that match
 * nothing come back trimmed rather than rejected, so callers can receive labels outside the table.
 * matchesCategoryFilter resolves both of its sides the same way and lets the "all" label match
 * everything.
 */
package cn.ralririo.app.data

/**
 * Filter entry that matches every post. mainCategories puts it first and matchesCategoryFilter
 * short-circuits on it. It is not a table label, so normalizeMainCategory returns it unchanged.
 */
const val ALL_CATEGORY_LABEL = "全部"
/**
 * Used when the main category is blank. It equals a table label, so normalizeSubCategory still
 * finds a definition and can fall back to that definition's first sub-category.
 */
private const val DEFAULT_MAIN_CATEGORY = "工具实战"
/**
 * Maximum number of tags kept by normalizeTags, counted after blanks and duplicates are dropped.
 */
private const val TAG_LIMIT = 10
/**
 * Each tag is cut to this many UTF-16 characters.
 */
private const val TAG_MAX_LENGTH = 24

/**
 * Order matters: lookups use firstOrNull, so a key found in several definitions resolves to the
 * earliest one. Casing in the table is irrelevant because both sides pass through normalizeKey.
 */
private val categoryDefinitions =
    listOf(
        CategoryDefinition(
            label = "作品分享",
            aliases =
                setOf(
                    "creative showcase",
                    "创意内容",
                    "艺术创意",
                    "视觉创作",
                ),
            subCategories =
                listOf(
                    SubCategoryDefinition(label = "作品展示"),
                    SubCategoryDefinition(
                        label = "Prompt实验",
                        aliases = setOf("视觉实验", "prompt 美学"),
                    ),
                    SubCategoryDefinition(
                        label = "视频音频",
                        aliases = setOf("视频创作", "音频创作"),
                    ),
                    SubCategoryDefinition(
                        label = "文案脚本",
                        aliases = setOf("文案表达"),
                    ),
                ),
        ),
        CategoryDefinition(
            label = "工具实战",
            aliases =
                setOf(
                    "tool workflows",
                    "提效工作流",
                    "工作流",
                    "提效",
                    "开源项目",
                    "开源测评",
                ),
            subCategories =
                listOf(
                    SubCategoryDefinition(
                        label = "开源试用",
                        aliases =
                            setOf(
                                "仓库测评",
                                "工具上手",
                                "版本更新",
                                "替代方案",
                                "体验报告",
                                "对比选型",
                            ),
                    ),
                    SubCategoryDefinition(
                        label = "工作流搭建",
                        aliases =
                            setOf(
                                "自动化脚本",
                                "提示词工程",
                                "多模型协同",
                                "知识库 / RAG",
                            ),
                    ),
                    SubCategoryDefinition(
                        label = "API接入",
                        aliases = setOf("api integration", "api 接入"),
                    ),
                    SubCategoryDefinition(
                        label = "部署排障",
                        aliases = setOf("部署运维", "部署踩坑"),
                    ),
                ),
        ),
        CategoryDefinition(
            label = "教程指南",
            aliases =
                setOf(
                    "guides & tutorials",
                    "教程干货",
                    "教程",
                    "干货",
                ),
            subCategories =
                listOf(
                    SubCategoryDefinition(
                        label = "新手入门",
                        aliases = setOf("beginner guide", "入门教程"),
                    ),
                    SubCategoryDefinition(
                        label = "模板清单",
                        aliases =
                            setOf(
                                "模板分享",
                                "清单合集",
                                "资源导航",
                            ),
                    ),
                    SubCategoryDefinition(label = "案例拆解"),
                    SubCategoryDefinition(
                        label = "进阶教程",
                        aliases = setOf("实战教程", "排障手册"),
                    ),
                ),
        ),
        CategoryDefinition(
            label = "问答讨论",
            aliases =
                setOf(
                    "q&a discussion",
                    "问答求助",
                    "问答",
                    "求助",
                ),
            subCategories =
                listOf(
                    SubCategoryDefinition(
                        label = "求助提问",
                        aliases = setOf("问题求助"),
                    ),
                    SubCategoryDefinition(
                        label = "方案讨论",
                        aliases = setOf("经验求证", "需求征集"),
                    ),
                    SubCategoryDefinition(label = "选型咨询"),
                    SubCategoryDefinition(
                        label = "Bug排查",
                        aliases = setOf("bug 排查"),
                    ),
                ),
        ),
        CategoryDefinition(
            label = "运营反馈",
            aliases =
                setOf(
                    "operations feedback",
                    "运营增长",
                    "运营",
                    "增长",
                    "深度洞察",
                    "insights",
                    "长文洞察",
                ),
            subCategories =
                listOf(
                    SubCategoryDefinition(
                        label = "用户反馈",
                        aliases =
                            setOf(
                                "运营反馈",
                                "用户研究",
                            ),
                    ),
                    SubCategoryDefinition(
                        label = "数据报告",
                        aliases =
                            setOf(
                                "反馈报告",
                                "商业分析",
                                "长文报告",
                            ),
                    ),
                    SubCategoryDefinition(
                        label = "活动策划",
                        aliases = setOf("内容策划"),
                    ),
                    SubCategoryDefinition(
                        label = "增长复盘",
                        aliases =
                            setOf(
                                "增长实验",
                                "社群运营",
                                "转化优化",
                                "产品复盘",
                                "趋势判断",
                                "方法论",
                                "决策备忘",
                            ),
                    ),
                ),
        ),
        CategoryDefinition(
            label = "活动专区",
            aliases =
                setOf(
                    "events & challenges",
                    "活动赛事",
                    "活动",
                    "赛事",
                ),
            subCategories =
                listOf(
                    SubCategoryDefinition(
                        label = "报名通知",
                        aliases = setOf("活动预告", "活动攻略"),
                    ),
                    SubCategoryDefinition(
                        label = "参赛记录",
                        aliases = setOf("过程直播"),
                    ),
                    SubCategoryDefinition(
                        label = "赛后复盘",
                        aliases = setOf("获奖喜报"),
                    ),
                    SubCategoryDefinition(label = "活动反馈"),
                ),
        ),
        CategoryDefinition(
            label = "闲聊随笔",
            aliases =
                setOf(
                    "casual notes",
                    "生活黑客",
                    "随便聊聊",
                    "日常闲聊",
                ),
            subCategories =
                listOf(
                    SubCategoryDefinition(label = "日常闲聊"),
                    SubCategoryDefinition(label = "灵感速记"),
                    SubCategoryDefinition(label = "学习笔记"),
                    SubCategoryDefinition(
                        label = "行业观察",
                        aliases =
                            setOf(
                                "社区观察",
                                "产品吐槽",
                                "生活方式",
                            ),
                    ),
                ),
        ),
    )

/**
 * Null becomes the empty string. Inner spaces are kept, so " API接入 " becomes "api接入" and matches
 * its label, but "api  接入" with two spaces does not match the alias "api 接入".
 */
private fun normalizeKey(value: String?): String = value?.trim()?.lowercase().orEmpty()

/**
 * Rebuilt on every access: the "all" entry, then the seven labels in table order.
 */
val mainCategories: List<String>
    get() = listOf(ALL_CATEGORY_LABEL) + categoryDefinitions.map { it.label }

fun normalizeMainCategory(value: String?): String {
    val raw = value?.trim().orEmpty()
    // Blank or null input falls back to the default rather than staying empty.
    if (raw.isBlank()) {
        return DEFAULT_MAIN_CATEGORY
    }

    // A sub-category label or alias also resolves to its main category.
    val normalizedValue = normalizeKey(raw)
    // Each category is checked against its label, its aliases, then every sub-category label and
    // alias. For example, "Bug 排查 " normalizes to "bug 排查", which is an alias of the sub-category
    // "Bug排查", so the result is "问答讨论". When nothing matches, the trimmed input is returned with
    // its original casing.
    return categoryDefinitions.firstOrNull { category ->
        normalizeKey(category.label) == normalizedValue ||
            category.aliases.any { normalizeKey(it) == normalizedValue } ||
            category.subCategories.any { subCategory ->
                normalizeKey(subCategory.label) == normalizedValue ||
                    subCategory.aliases.any { normalizeKey(it) == normalizedValue }
            }
    }?.label ?: raw
}

/**
 * A blank category resolves to the default, so blank category and blank value together yield the
 * default category's first sub-category.
 */
fun normalizeSubCategory(
    category: String?,
    value: String?,
): String {
    val raw = value?.trim().orEmpty()
    val normalizedMainCategory = normalizeMainCategory(category)
    // Exact comparison is enough because normalizeMainCategory returns a table label whenever it
    // matched. The result is null only when the category was unrecognized and came back raw.
    val categoryDefinition = categoryDefinitions.firstOrNull { it.label == normalizedMainCategory }

    if (raw.isNotBlank()) {
        // Under an unrecognized main category, the sub-category value is kept as given, trimmed.
        if (categoryDefinition == null) {
            return raw
        }

        val normalizedValue = normalizeKey(raw)
        // Only the resolved category's sub-categories are searched, so a sub-category label
        // belonging to another main category falls through and is returned raw.
        return categoryDefinition.subCategories.firstOrNull { subCategory ->
            normalizeKey(subCategory.label) == normalizedValue ||
                subCategory.aliases.any { normalizeKey(it) == normalizedValue }
        }?.label ?: raw
    }

    // A blank value takes the first sub-category of the resolved category, or the empty string
    // when the category is unknown.
    return categoryDefinition?.subCategories?.firstOrNull()?.label.orEmpty()
}

fun normalizeTags(values: List<String>): List<String> {
    if (values.isEmpty()) {
        return emptyList()
    }

    // Holds normalized keys, so duplicates are detected case-insensitively and the first
    // occurrence keeps its own casing. For example, ["AI", " ai ", ""] gives ["AI"].
    val seen = linkedSetOf<String>()
    // take(TAG_LIMIT) runs after mapNotNull, so blank and duplicate entries never use up one of
    // the ten slots.
    return values
        .mapNotNull { raw ->
            val tag = raw.trim()
            if (tag.isBlank()) {
                return@mapNotNull null
            }

            val key = normalizeKey(tag)
            // Duplicates are judged on the full trimmed tag, before truncation.
            if (!seen.add(key)) {
                return@mapNotNull null
            }

            tag.take(TAG_MAX_LENGTH)
        }
        .take(TAG_LIMIT)
}

fun matchesCategoryFilter(
    category: String,
    selectedCategory: String,
): Boolean {
    // Only the exact "all" label short-circuits. Any other value is resolved before comparing.
    if (selectedCategory == ALL_CATEGORY_LABEL) {
        return true
    }

    // Both sides are resolved, so an alias or sub-category on either side matches its main
    // category. For example, a post in "教程" matches the filter "教程指南". A blank post category
    // resolves to the default category.
    return normalizeMainCategory(category) == normalizeMainCategory(selectedCategory)
}
