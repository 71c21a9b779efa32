package branelia.activity.quotes;

// Marker type of the package-visible QuotesActivity$QuotesHeaderAdapter constructor.
class QuotesActivity$1 {
}
