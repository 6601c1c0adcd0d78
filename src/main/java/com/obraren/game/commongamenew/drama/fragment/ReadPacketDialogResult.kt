package com.obraren.game.commongamenew.drama.fragment

internal class ReadPacketDialogResult(
    private val confirm: (Boolean) -> Unit,
    private val fragment: DramaFeedFragment
) : (Int) -> Unit {
    // result codes reported by the read packet dialog
    override fun invoke(result: Int) {
        when (result) {
            1 -> confirm(true)

            2 -> confirm(false)

            3 -> fragment.updateLevel()

            4 -> fragment.updateMoney()

            5 -> fragment.checkShowSignDialog()
        }
    }
}
